package com.mimenex.edge.setup;

import com.ca.mimenex.edge.app.base.jni.BaseWSJNI;
import com.ca.mimenex.edge.webservice.jni.model.ComputerNameType;
import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;

public class UpdateWSO2UserMgtXMLFile extends AbstractUpdateWSO2 implements Observer
{
    @Override
    public void update(Observable observable, Object o)
    {
        // The password comes from this account; the callee fetches the account again for its name
        // and domain.
        EdgeAccount account = getEdgeAccount();
        updateUserManagementFileForIdentityServer(account.getPassword());
    }

    /**
     * Update user-mgt.xml file for identity server.
     */
    protected static void updateUserManagementFileForIdentityServer(String password)
    {
        EdgeAccount account = getEdgeAccount();

        if (logger.isInfoEnabled())
        {
            logger.info("Update user-mgt.xml, identity server super admin: Begin");
        }

        String userMgt = basePath + "IdentityServer\\repository\\conf\\user-mgt.xml";
        Document userMgtDom = getDomfromFile(userMgt);
        if (logger.isInfoEnabled())
        {
            logger.info("The file path: " + userMgt);
        }

        String domain = account.getDomain();
        String username = account.getUserName();
        if (!isLocalUser(username, domain, password))
        {
            if (username.indexOf("@") != -1)
            {
                username = username.split("@")[1].substring(0, username.split("@")[1].indexOf(".")) + "\\" + username.split("@")[0];
            }
            else
            {
            	username = domain + "\\" + username;
            }
            if (logger.isInfoEnabled())
            {
                logger.info("this user is a domain user, username is: " + username);
            }
        }
        // saveEdgeAccount gets the name in its original case, while user-mgt.xml gets it
        // lowercased below.
        BaseWSJNI.saveEdgeAccount(username, password);
        if (logger.isInfoEnabled())
        {
            logger.info("Update user-mgt.xml, identity server super admin: Super admin username is " + username.toLowerCase());
        }
        changeTextByTag(userMgtDom, "UserName", username.toLowerCase());

        if (logger.isDebugEnabled())
        {
            logger.debug("password is: ******");
        }
        // Password is set to the fixed text "password" here, unlike the two-argument form, which
        // writes the caller's value.
        changeTextByTag(userMgtDom, "Password", "password");

        saveXml(userMgt, userMgtDom);

        if (logger.isInfoEnabled())
        {
            logger.info("Update user-mgt.xml, identity server super admin: End");
        }

    }

    /**
     * With isModifyRegistry false only the Password tag changes; UserName, the domain lookup and
     * saveEdgeAccount are skipped.
     */
    protected static void updateUserManagementFileForIdentityServer(String password, boolean isModifyRegistry)
    {
        if (isModifyRegistry)
        {
            updateUserManagementFileForIdentityServer(password);
        }
        else
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Update user-mgt.xml with only password, identity server super admin: Begin");
            }

            String userMgt = basePath + "IdentityServer\\repository\\conf\\user-mgt.xml";
            Document userMgtDom = getDomfromFile(userMgt);
            if (logger.isInfoEnabled())
            {
                logger.info("The file path: " + userMgt);
            }

            changeTextByTag(userMgtDom, "Password", password);

            saveXml(userMgt, userMgtDom);

            if (logger.isInfoEnabled())
            {
                logger.info("Update user-mgt.xml with only password, identity server super admin: End");
            }
        }

    }

    /**
     * getAccountDomain fills normalizedDomain and getComputerName fills the NetBIOS name. The user
     * counts as local when either comes back empty or the two match ignoring case, e.g. domain
     * "PC01" on computer "pc01".
     */
    private static boolean isLocalUser(String username, String domain, String password)
    {
        StringBuffer normalizedDomain = new StringBuffer();
        BaseWSJNI.getAccountDomain(username, domain, password, normalizedDomain);

        logger.info("normalized domain is: " + normalizedDomain);

        StringBuffer computerName = new StringBuffer();
        BaseWSJNI.getComputerName(ComputerNameType.NetBIOS.getValue(), computerName);
        logger.info("computer name is: " + computerName);

        if (normalizedDomain == null || "".equals(normalizedDomain.toString()) || computerName == null || "".equals(computerName.toString()))
        {
            return true;
        }
        return normalizedDomain.toString().equalsIgnoreCase(computerName.toString());
    }

}
