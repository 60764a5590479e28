package com.melmelin.joyphotos.db.datamodel;

/**
 * Paging part of a Piwigo user list. Nothing reads it, so it keeps no fields.
 */
public class PagingData {
}
