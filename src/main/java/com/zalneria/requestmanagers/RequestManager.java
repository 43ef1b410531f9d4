package com.zalneria.requestmanagers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

/**
 * Class to create instance of RequestQueue
 */

public class RequestManager
{
    private static RequestQueue mRequestQueue;
    private static boolean isStackFound = false;

    /**
     * Method to provide RequestQueue instance.
     * if we have stack we create new RequestQueue with stack.
     * @param context
     * @param stack
     * @return
     */

    public static RequestQueue getInstance(Context context, HttpStack stack)
    {
        // The first call decides how the queue is built; later calls without a stack return the
        // existing queue unchanged.
        if(mRequestQueue == null)
        {
            if(stack != null)
            {
                mRequestQueue = Volley.newRequestQueue(context, stack);
                isStackFound = true;
            }
            else
            {
                mRequestQueue = Volley.newRequestQueue(context);
                isStackFound = false;
            }
        }
        else if((stack != null) && !isStackFound)
        {
            mRequestQueue = Volley.newRequestQueue(context, stack);
            isStackFound = true;
        }
        return mRequestQueue;
    }
}
