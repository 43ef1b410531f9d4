/*
 * Request that logs the user in from the server's User response. The parsed User is passed to
 * UserManager.login, and then the superclass's processing runs.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.UserManager;
import com.app.zorooms.data.objects.User;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

public class UserRequest extends RequestObject<User> {

    private Context context;

    public UserRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, User.class);
        this.context = context;
    }

    @Override
    public void processData() {

        // Login happens only when a parsed response exists; otherwise the user state is not
        // changed.
        if (getVolleyResponse() != null) {
            UserManager.getInstance(context).login(getVolleyResponse());
        }

        super.processData();

    }
}
