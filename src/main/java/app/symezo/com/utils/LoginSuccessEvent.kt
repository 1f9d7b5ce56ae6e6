/*
 * An empty class with no members, so only its type carries meaning.
 */
package app.symezo.com.utils

class LoginSuccessEvent
