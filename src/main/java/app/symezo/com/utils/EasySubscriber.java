/*
 * Base Rx subscriber that keeps only the last emitted item and turns completion or error into
 * onSuccess or onFail, followed every time by onFinish. Exceptions thrown by onSuccess or onFail
 * are printed and swallowed, so onFinish still runs.
 */
package app.symezo.com.utils;

import rx.Subscriber;

public abstract class EasySubscriber<T> extends Subscriber<T>
{
    protected T mT = null;

    @Override
    public void onNext(T t)
    {
        mT = t;
    }

    @Override
    public void onCompleted()
    {
        try
        {
            // mT is null here if the stream completed without emitting anything.
            onSuccess(mT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        onFinish(true,mT, null);
    }

    @Override
    public void onError(Throwable e)
    {
        try
        {
            // The message passed on may be null for exceptions created without one.
            onFail(e.getMessage());
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        onFinish(false,null,e);
    }

    @Override
    public abstract void onStart();

    public abstract void onSuccess(T t);


    public abstract void onFail(String message);

    public abstract void onFinish(boolean res,T t, Throwable e);
}
