/*
 * Brings a WSO2 identity server into the state the edge application needs. The constructor logs in
 * as the admin account and gives the session cookie from that login to four admin-service stubs.
 * Each init method then starts a thread that uses those stubs to rewrite the SAML service
 * provider, create roles, create permission collections, localize permission names or sync users.
 * Every thread repeats its whole job until it succeeds or a deadline, fixed when the class loads,
 * has passed, and it logs failures instead of rethrowing them. The provider, role and permission
 * threads count down the shared latch when they stop, whatever the outcome.
 */
package com.mimenex.edge.setup;

import com.mimenex.edge.message.util.MessageUtils;
import com.mimenex.edge.rbac.model.Constant;
import com.mimenex.edge.rbac.model.PermissionIdentity;
import com.mimenex.edge.rbac.model.RoleCategory;
import com.mimenex.edge.sso.saml2.FacadeConfiguration;
import com.ca.mimenex.edge.app.base.jni.BaseWSJNI;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeRegistryInfo;
import com.ca.mimenex.edge.webservice.jni.model.DomainUser;
import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.axis2.context.ServiceContext;
import org.wso2.carbon.authenticator.stub.AuthenticationAdminStub;
import org.wso2.carbon.identity.sso.saml.stub.IdentitySAMLSSOConfigServiceIdentityException;
import org.wso2.carbon.identity.sso.saml.stub.IdentitySAMLSSOConfigServiceStub;
import org.wso2.carbon.identity.sso.saml.stub.types.SAMLSSOServiceProviderDTO;
import org.wso2.carbon.identity.sso.saml.stub.types.SAMLSSOServiceProviderInfoDTO;
import org.wso2.carbon.registry.properties.stub.PropertiesAdminServiceRegistryExceptionException;
import org.wso2.carbon.registry.properties.stub.PropertiesAdminServiceStub;
import org.wso2.carbon.registry.resource.stub.ResourceAdminServiceStub;
import org.wso2.carbon.user.mgt.stub.UserAdminStub;
import org.wso2.carbon.user.mgt.stub.UserAdminUserAdminException;
import org.wso2.carbon.user.mgt.stub.types.carbon.FlaggedName;

public class InitWSO2ServiceImpl extends InitWSO2Service
{
    /**
     * Password given to every user that syncUsers adds to the store.
     */
    private static final String DEFAULT_PASSWORD = "<DEFAULT_USER_PASSWORD>";

    /**
     * Wildcard filter that matches every role or user name when listing.
     */
    private static final String DEFAULT_FILTER = "*";

    /**
     * Upper bound on the role names fetched, so the backup-role check in InitRolesThread only
     * looks at the first 100 roles returned.
     */
    private static final int DEFAULT_LIMIT = 100;

    private AuthenticationAdminStub authenticationAdminStub;

    private PropertiesAdminServiceStub propertiesAdminServiceStub;
    
    private UserAdminStub userAdminStub;
    
    private IdentitySAMLSSOConfigServiceStub identitySAMLSSOConfigServiceStub;

    private ResourceAdminServiceStub resourceAdminServiceStub;

    private EdgeRegistryInfo edgeRegistryInfo = CommonUtil
            .getApplicationRegistryInfo();

    /**
     * An absolute deadline, not a duration: it is set once when the class loads to 20 * 60 * 1000
     * = 1,200,000 ms later. Every retry loop in every instance and thread stops at that same
     * moment, so a loop started late gets less time.
     */
    private static final long MAX_WAITTING_MILLISECONDS = System
            .currentTimeMillis() + 20 * 60 * 1000;

    private static final String DOMAIN_CENTER_LAST_FULL_SYNC_TIME_FILE = "syncADTime.txt";
    
    public InitWSO2ServiceImpl()
    {
        try
        {
            WSo2ConfigureUpdate.init();
            edgeRegistryInfo = CommonUtil.getApplicationRegistryInfo();
            authenticationAdminStub = new AuthenticationAdminStub(
                    AbstractUpdateWSO2.WSO2_URL + "/services/AuthenticationAdmin");
            boolean login = false;
            // Retries the login until it returns true or the deadline passes; an attempt that
            // throws waits 10 seconds before the next one.
            while (!login
                    && System.currentTimeMillis() < MAX_WAITTING_MILLISECONDS)
            {
                try
                {
                    // Logs in with the registry's admin user name and the edge account password,
                    // with the remote host argument fixed to localhost.
                    login = authenticationAdminStub.login(
                            edgeRegistryInfo.getAdminUser(), AbstractUpdateWSO2.getEdgeAccount()
                                    .getPassword(), "localhost");
                    
                    // All four stubs are built again on each pass through the loop, after the
                    // login call has returned.
                    propertiesAdminServiceStub = new PropertiesAdminServiceStub(
                            AbstractUpdateWSO2.WSO2_URL + "/services/PropertiesAdminService");
                    userAdminStub = new UserAdminStub(
                            AbstractUpdateWSO2.WSO2_URL + "/services/UserAdmin");
                    identitySAMLSSOConfigServiceStub = new IdentitySAMLSSOConfigServiceStub(
                            AbstractUpdateWSO2.WSO2_URL + "/services/IdentitySAMLSSOConfigService");
                    resourceAdminServiceStub = new ResourceAdminServiceStub(
                            AbstractUpdateWSO2.WSO2_URL + "/services/ResourceAdminService");
                    
                    // The cookie is read from the login call's service context, so this must come
                    // after login. The other stubs then send it with session management on, which
                    // lets them work in the same authenticated admin session without logging in
                    // themselves.
                    ServiceContext serviceContext = authenticationAdminStub
                            ._getServiceClient().getLastOperationContext()
                            .getServiceContext();
                    String sessionCookie = (String) serviceContext
                            .getProperty("Cookie");
                    propertiesAdminServiceStub._getServiceClient().getOptions()
                            .setManageSession(true);
                    propertiesAdminServiceStub._getServiceClient().getOptions()
                            .setProperty("Cookie",sessionCookie);
                    userAdminStub._getServiceClient().getOptions()
                            .setManageSession(true);
                    userAdminStub._getServiceClient().getOptions().setProperty(
                            "Cookie", sessionCookie);
                    identitySAMLSSOConfigServiceStub._getServiceClient().getOptions()
                            .setManageSession(true);
                    identitySAMLSSOConfigServiceStub._getServiceClient().getOptions()
                            .setProperty("Cookie", sessionCookie);
                    resourceAdminServiceStub._getServiceClient().getOptions()
                            .setManageSession(true);
                    resourceAdminServiceStub._getServiceClient().getOptions()
                            .setProperty("Cookie", sessionCookie);
                }
                catch (Exception e)
                {
                    logger.error("construct method fail.");
                    // An InterruptedException from this sleep leaves the retry loop and is handled
                    // by the outer catch, so the constructor ends without further attempts.
                    Thread.sleep(10000);
                }
            }
        }
        catch (Exception e)
        {
            logger.error("init WSO2 stub error");
        }
    }

    @Override
    void initServiceProviders()
    {
        // Each init method returns at once, and its work runs on a new thread.
        new InitServiceProviderThread().start();
    }

    @Override
    void initRoles()
    {
        new InitRolesThread().start();
    }

    @Override
    void initPermissions()
    {
        new InitPermissionsThread().start();
    }

    @Override
    void i18nPermissions()
    {
        new I18nPermissionsThread().start();
    }
    
    @Override
    void syncDCUsers()
    {
        new SyncDCUsersThread().start();
    }

    /**
     * Replaces the first registered SAML service provider with a copy that takes its consumer and
     * logout URLs from FacadeConfiguration and has request-signature validation off.
     */
    class InitServiceProviderThread extends Thread
    {
        @Override
        public void run()
        {
            logger.info("Begin to update service provider");
            boolean success = false;
            FacadeConfiguration facadeConfiguration = null;
            SAMLSSOServiceProviderDTO serviceProviderDTO = null;
            // Once removed, the provider is added again from its backup, not looked up again.
            boolean removed = false;
            while (!success
                    && System.currentTimeMillis() < MAX_WAITTING_MILLISECONDS)
            {
                try
                {
                    // Reloaded on every attempt, so a retry uses the configuration as it is at
                    // that moment.
                    facadeConfiguration = FacadeConfiguration.load();

                    if (!removed)
                    {
                        SAMLSSOServiceProviderInfoDTO serviceProviderInfoDTO = identitySAMLSSOConfigServiceStub
                                .getServiceProviders();
                        // Only the first provider is used; an empty or missing list throws here,
                        // and the attempt is retried until the deadline.
                        serviceProviderDTO = serviceProviderInfoDTO
                                .getServiceProviders()[0];
                        logger.info("backup SP successful");
                    }
	                
                    serviceProviderDTO.setAssertionConsumerUrl(facadeConfiguration
                            .getConsumerUrl());
                    serviceProviderDTO.setLogoutURL(facadeConfiguration
                            .getLogoutCallbackUrl());
                    serviceProviderDTO.setDoValidateSignatureInRequests(false);
                    
                    logger.info("set consumer url: "+facadeConfiguration.getConsumerUrl());
                    logger.info("set logout url: "+facadeConfiguration.getLogoutCallbackUrl());

		            if (!removed)
		            {
		                // The DTO keeps the issuer it was read with, so the old entry is removed
		                // by that issuer before the changed copy is added.
		                identitySAMLSSOConfigServiceStub.removeServiceProvider(serviceProviderDTO.getIssuer());
		                logger.info("remove exists SP successful");
		                removed = true;
		            }
		            
		            identitySAMLSSOConfigServiceStub.addRPServiceProvider(serviceProviderDTO);
		            logger.info("add new SP successful");

                    success = true;
                }
                catch(RemoteException re)
                {
                    logger.error("remote exception");
                }
                catch(IdentitySAMLSSOConfigServiceIdentityException iccie)
                {
                    logger.error("identity saml sso config service exception");
                }
                catch(Exception e)
                {
                    logger.error("connect exception");
                }
            }
            if (success)
            {
                logger.info("Finish update service provider, success");
            }
            else
            {
                logger.info("Failed to update service provider");
            }
            if(logger.isDebugEnabled())
            {
                logger.debug("InitServiceProviderThread count -1");
                logger.debug("count = " + latch.getCount());
            }
            // Counted down whether the update succeeded or ran out of time, so anything waiting on
            // latch is released in both cases.
            latch.countDown();
        }
    }
    
    /**
     * Creates every RoleCategory role except ROLE_ADMIN, with that category's permissions, unless
     * the backup role already exists.
     */
    class InitRolesThread extends Thread
    {
        @Override
        public void run()
        {
            logger.info("Begin to create roles");
            boolean success = false;
            FlaggedName[] flaggedNames = null;
            while (!success
                    && System.currentTimeMillis() < MAX_WAITTING_MILLISECONDS)
            {
                try
                {
                    flaggedNames = userAdminStub.getAllRolesNames(DEFAULT_FILTER, DEFAULT_LIMIT);
                    boolean isRoleExists = false;
                    for (FlaggedName name : flaggedNames)
                    {
                        // The backup role works as a marker: if it is present, no role is added.
                        // The match ignores case, so "Backup" and "backup" count as the same name.
                        if(name.getItemName().equalsIgnoreCase(MessageUtils.getString(RoleCategory.ROLE_BACKUP.getI18nKey())))
                        {
                            isRoleExists = true;
                            break;
                        }
                    }
                    if (!isRoleExists)
                    {
                        for (RoleCategory roleCategory : RoleCategory.values())
                        {
                            if (roleCategory != RoleCategory.ROLE_ADMIN)
                            {
                                // Roles are named by their localized strings, so the locale in
                                // effect at setup decides the stored names; the null user list
                                // adds the role with no members.
                                userAdminStub.addRole(MessageUtils.getString(roleCategory.getI18nKey()), null, roleCategory.getPermissions(), false);
                            }

                        }
                    }

                    logger.info("i18n roles successful");
                    success = true;
                }
                catch(RemoteException re)
                {
                    logger.error("remote exception");
                }
                catch(UserAdminUserAdminException uaue)
                {
                    logger.error("user admin exception");
                }
                catch(Exception e)
                {
                    logger.error("connect exception");
                }
            }
            if (success)
            {
                logger.info("Finish create roles, success");
            }
            else
            {
                logger.info("Failed to create roles");
            }
            if(logger.isDebugEnabled())
            {
                logger.debug("InitRolesThread count -1");
                logger.debug("count = " + latch.getCount());
            }
            latch.countDown();
        }
    }
    
    /**
     * Creates the permission collections in the registry's permission tree when the application's
     * root permission collection is missing.
     */
    class InitPermissionsThread extends Thread
    {
        @Override
        public void run()
        {
            logger.info("Begin to create permissions");
            boolean success = false;
            while (!success
                    && System.currentTimeMillis() < MAX_WAITTING_MILLISECONDS)
            {
                try
                {
                    try
                    {
                        // Used as an existence check: a normal return means the collections were
                        // already made, and nothing is created.
                        resourceAdminServiceStub
                                .getCollectionContent("/_system/governance/permission/applications/MIMENEX");
                        logger.info("permissions are already esists");
                        success = true;
                    }
                    catch(RemoteException re)
                    {
                        // Only a "Resource does not exist" failure starts creation. Any other
                        // remote error leaves success false, so the loop retries without logging;
                        // a null message throws here and is logged as a connect exception.
                        if (re.getMessage().contains("Resource does not exist"))
                        {
                            PermissionIdentity[] identities = PermissionIdentity.values();
                            logger.info("permissions were not esists, create them");
                            for (PermissionIdentity identity : identities)
                            {
                                // Collections are added in PermissionIdentity declaration order,
                                // each under its parent path, with an empty media type and
                                // description.
                                resourceAdminServiceStub.addCollection(identity.getParentPath(), identity.getName(), "", "");
                            }
                            success = true;
                            logger.info("permissions created successful");
                        }
                    }
                }
                catch(RemoteException re)
                {
                    // Reached when an addCollection call fails; the whole check-and-create pass is
                    // then repeated.
                    logger.error("remote exception",re);
                }
                catch(Exception e)
                {
                    logger.error("connect exception");
                }
            }
            if (success)
            {
                logger.info("Finish create permissions, success");
            }
            else
            {
                logger.info("Failed to create permissions");
            }
            if(logger.isDebugEnabled())
            {
                logger.debug("InitPermissionsThread count -1");
                logger.debug("count = " + latch.getCount());
            }
            latch.countDown();
        }
    }
    
    /**
     * Makes the WSO2 user store match the machine's local users, plus that domain's users when the
     * edge account has a domain. The thread also writes the time of the sync to a file.
     */
    class SyncDCUsersThread extends Thread
    {
        @Override
        public void run()
        {
            logger.info("Begin to full sync DC users");
            boolean success = false;
            while (!success
                    && System.currentTimeMillis() < MAX_WAITTING_MILLISECONDS)
            {
                try
                {
                    // The native call fills in the domain, user name and password that are later
                    // used for the domain query.
                    EdgeAccount edgeAccount = new EdgeAccount();
                    BaseWSJNI.getEdgeAccount(edgeAccount);

                    String[] dbUsers = userAdminStub.listUsers(DEFAULT_FILTER,
                            -1);
                    // Store names keep their stored case, because deleteUser is called with them
                    // exactly as they are.
                    Set<String> dbUserSet = new HashSet<String>(Arrays.asList(dbUsers));
                    Set<String> localAndDomainUsers = new HashSet<String>();

                    List<String> localUserNames = new ArrayList<String>();
                    // Local names are lowercased so that syncUsers can compare them with store
                    // names while ignoring case.
                    BaseWSJNI.getLocalUserNames("", localUserNames);
                    if (null != localUserNames && localUserNames.size() > 0)
                    {
                        for (String localUsername : localUserNames)
                        {
                            localAndDomainUsers.add(localUsername
                                    .toLowerCase());
                        }
                    }

                    long startTime = System.currentTimeMillis();

                    // A null domain or "." means the account is not a domain account, so only
                    // local users are synced.
                    if (edgeAccount.getDomain() != null && !".".equals(edgeAccount.getDomain()))
                    {
                        List<DomainUser> domainUsers = new ArrayList<DomainUser>();
                        startTime = System.currentTimeMillis();
                        logger.info("domain is "+edgeAccount.getDomain());
                        logger.info("username is "+edgeAccount.getUserName());
                        BaseWSJNI.getAllDomainUsers(edgeAccount.getDomain(),
                                null, edgeAccount.getUserName(),
                                edgeAccount.getPassword(), domainUsers);
                        logger.info("use time of get all domain users is " + (System
                                .currentTimeMillis() - startTime) / 1000 + "s");

                        startTime = System.currentTimeMillis();
                        if (domainUsers != null && domainUsers.size() > 0)
                        {
                            logger.info("ad users result size is "+domainUsers.size());
                            for (DomainUser domainUser : domainUsers)
                            {
                                // The krbtgt account is skipped and never added to the store.
                                if ("krbtgt".equals(domainUser.getName()))
                                {
                                    continue;
                                }
                                // Domain users are keyed as domain, a backslash and the user name,
                                // all lowercased; for example domain CORP and user Alice give
                                // corp\alice.
                                String domainUsername = edgeAccount.getDomain()
                                        + "\\" + domainUser.getName();
                                localAndDomainUsers.add(domainUsername
                                        .toLowerCase());
                            }
                        }
                    }
                    // The time is written before syncUsers runs, so it records when the user lists
                    // were read. If a later step fails, the whole pass, including this write, is
                    // repeated.
                    writeCurrentTimeMillisToFile();

                    syncUsers(dbUserSet, localAndDomainUsers);
                    success = true;
                    logger.info("permissions localized successful");                    
                }
                catch(RemoteException re)
                {
                    logger.error("remote exception",re);
                }
                catch(UserAdminUserAdminException uue)
                {
                    logger.error("user admin service exception");
                }
                catch(Exception e)
                {
                    logger.error("connect exception");
                }
            }
            if (success)
            {
                logger.info("Finish full sync DC users, success");
            }
            else
            {
                logger.info("Failed to full sync DC users");
            }
        }
        
        /**
         * Replaces the sync-time file with the current epoch milliseconds as decimal text with no
         * newline. Failures while creating or writing are logged and not thrown; only a failing
         * close raises IOException.
         */
        private void writeCurrentTimeMillisToFile()
                throws IOException
        {
            FileOutputStream fileOutputStream = null;
            try
            {
                File file = new File(Constant.UDP_CONFIGURATION_PATH,
                        DOMAIN_CENTER_LAST_FULL_SYNC_TIME_FILE);
                if (file.exists())
                {
                    file.delete();
                }

                file.createNewFile();
                String currentTime = System.currentTimeMillis() + "";
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(currentTime.getBytes());
            }
            catch (IOException e)
            {
                logger.error("generate file failed", e);
            }
            catch (Exception e)
            {
                logger.error("unknow error", e);
            }
            finally
            {
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
            }
        }

        /**
         * Deletes store users that are absent from users and adds users that are absent from the
         * store. Names in users are compared as given, and store names are lowercased before they
         * are compared.
         */
        private void syncUsers(Set<String> dbUserSet, Collection<String> users)
                throws RemoteException, UserAdminUserAdminException
        {
            long startTime = System.currentTimeMillis();
            Set<String> usersToAdd = new HashSet<String>(users);
            // Example: with store {Admin, bob} and users {admin, carol}, Admin lowercases to admin
            // and is taken out of usersToAdd, and bob is not found and is deleted. That leaves
            // only carol to add.
            for (String dbUser : dbUserSet)
            {
                // A current user leaves the set of users to add; any other is deleted.
                if (!usersToAdd.remove(dbUser.toLowerCase()))
                {
                    try
                    {
                        // Each failed delete or add is logged and skipped, so one bad user does
                        // not stop the rest of the sync.
                        userAdminStub.deleteUser(dbUser);
                    }
                    catch (Exception e)
                    {
                        logger.error("delete user failed: " + dbUser);
                    }
                }
            }
            
            usersToAdd.removeAll(dbUserSet);
            logger.info("use time of full sync all domain users but not insert to db is " + (System.currentTimeMillis() - startTime) / 1000 + "s");
            startTime = System.currentTimeMillis();
            for (String newUser : usersToAdd)
            {
                long startTimePerInsert = System.currentTimeMillis();
                try
                {
                    // New users get the fixed default password, no roles, no claims and an empty
                    // profile name.
                    userAdminStub.addUser(newUser, DEFAULT_PASSWORD, null, null, "");
                }
                catch (Exception e)
                {
                    logger.error("add user failed: " + newUser);
                }
                
                logger.info("use time of insert " + newUser + "is " + (System.currentTimeMillis() - startTimePerInsert) + "ms");
            }
            logger.info("use time of full sync all domain users is " + (System.currentTimeMillis() - startTime) / 1000 + "s");
        }
    }
    
    /**
     * Sets the localized "name" property on the permission root, on the applications node and on
     * every PermissionIdentity path, replacing any earlier value.
     */
    class I18nPermissionsThread extends Thread
    {
        @Override
        public void run()
        {
            logger.info("Begin to i18n permissions");
            String NAME_PROPERTY = "name";
            boolean success = false;
            while (!success
                    && System.currentTimeMillis() < MAX_WAITTING_MILLISECONDS)
            {
                try
                {
                    // Each property is removed before it is set. A failure on these two fixed
                    // paths ends the pass, and the pass is retried.
                    propertiesAdminServiceStub.removeProperty(
                            "/_system/governance/permission",
                            NAME_PROPERTY);
                    propertiesAdminServiceStub.setProperty(
                            "/_system/governance/permission",
                            NAME_PROPERTY, MessageUtils.getString("ALL_PERMISSIONS"));
                    propertiesAdminServiceStub.removeProperty(
                            "/_system/governance/permission/applications",
                            NAME_PROPERTY);
                    propertiesAdminServiceStub
                            .setProperty("/_system/governance/permission/applications",
                                    NAME_PROPERTY, MessageUtils
                                    .getString("APPLICATIONS"));

                    PermissionIdentity[] identities = PermissionIdentity
                            .values();
                    for (PermissionIdentity identity : identities)
                    {
                        try
                        {
                            propertiesAdminServiceStub.removeProperty(
                                    identity.getPath(), NAME_PROPERTY);
                            // The message is looked up by the enum constant's toString value.
                            propertiesAdminServiceStub.setProperty(identity
                                    .getPath(), NAME_PROPERTY, MessageUtils
                                    .getString(identity.toString()));
                        }
                        catch (Exception e)
                        {
                            logger.error("i18n permission failed", e);
                        }
                    }
                    success = true;
                    logger.info("permissions localized successful");
                }
                catch(RemoteException re)
                {
                    logger.error("remote exception",re);
                }
                catch(PropertiesAdminServiceRegistryExceptionException praee)
                {
                    logger.error("properties admin service exception");
                }
                catch(Exception e)
                {
                    logger.error("connect exception");
                }
            }
            if (success)
            {
                logger.info("Finish i18n permissions, success");
            }
            else
            {
                logger.info("Failed to i18n permissions");
            }
        }
    }
    
    public static void main(String[] args)
    {
        // The constructor finishes its login retry loop before initAll is called.
        new InitWSO2ServiceImpl().initAll();
    }
}
