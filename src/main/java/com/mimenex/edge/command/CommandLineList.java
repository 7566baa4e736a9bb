/*
 * Fixed command lines, each building a Windows command string and returning the result
 * ExecuteCommandLineUtils gives for it.
 */
package com.mimenex.edge.command;

import com.mimenex.edge.rbac.model.Constant;
import com.mimenex.edge.util.ExecuteCommandLineUtils;

public enum CommandLineList {
    IDENTITY_SERVER_ENCRYPT_PASSWORD_WITH_CIPHER_TOOL{
        @Override
        public int execute() {
            // Putting each space inside quotes keeps the path as one argument: "C:\My App\" gives
            // C:\My" "App\IdentityServer.
            String carbonHomePath = (Constant.UDP_INSTALLATION_PATH + "IdentityServer").replace(" ", "\" \"");
            String baseBatFile = Constant.IDENTITY_SERVER_PATH + "bin\\encrypt-password.bat " + carbonHomePath;
            return ExecuteCommandLineUtils.executeCommandLine(baseBatFile);
        } 
    };

    public abstract int execute();
}
