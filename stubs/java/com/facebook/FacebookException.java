// Stand-in for the Facebook SDK's FacebookException (not served).
package com.facebook;

/**
 * This class has only a no-argument constructor, while the SDK's also takes a message.
 */
public class FacebookException extends RuntimeException {
}
