/*
 * Passes both queries straight to BaseWSJNI.
 */
package com.ca.mimenex.edge.app.base.webservice.jni;

import com.ca.mimenex.edge.app.base.jni.BaseWSJNI;
import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

public class NativeFacadeImpl implements NativeFacade {

    /**
     * Null when no account is stored.
     */
    @Override
    public EdgeAccount getEdgeAccount() {
        // The native call fills this empty account in place. A user name that is still null
        // afterwards is how a missing account shows.
        EdgeAccount account = new EdgeAccount();
        BaseWSJNI.getEdgeAccount(account);
        return account.getUserName() == null ? null : account;
    }

    @Override
    public String getWindowsDirectory() {
        return BaseWSJNI.getWindowsDirectory();
    }
}
