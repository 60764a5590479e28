package com.melmelin.joyphotos.db.datamodel;

/**
 * Result of the create-order call. Only the reply's stat is checked, so it keeps no fields.
 */
public class CreateOrderWithUsernameData {
}
