package com.melmelin.joyphotos.db.datamodel;

/**
 * Image data kept with a request for a re-post. Nothing sets or reads its contents, so it keeps
 * no fields.
 */
public class ByteArrayImageData {
}
