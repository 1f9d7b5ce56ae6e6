/*
 * Serializable response shape holding a numeric status code and a message.
 */
package app.symezo.com.utils;

import java.io.Serializable;

public class BaseBean implements Serializable
{
    public int code;
    public String msg;
}
