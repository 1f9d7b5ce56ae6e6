package app.symezo.com.utils;

/**
 * EasySubscriber with empty callbacks, so callers override only the ones they need.
 */
public class SimpleEasySubscriber<T> extends EasySubscriber<T>
{
    @Override
    public void onStart()
    {
    }

    @Override
    public void onSuccess(T t)
    {
    }

    @Override
    public void onFail(String message)
    {
    }

    @Override
    public void onFinish(boolean res, T t, Throwable e)
    {
    }
}
