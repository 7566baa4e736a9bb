/*
 * Stand-in for the console's Windows native layer (JNI in production; host stand-in, see README).
 * Not product code. Answers from a properties file (-Dnative.stub.file, default
 * stubs/native.properties):
 *   account.user, account.domain ("." for a local account), account.password  the console's account
 *   computer.name                                the NetBIOS computer name
 *   local.users=<name>,<name>...                 the local accounts
 *   domain.<domain in lower case>.users=<name>,...  the accounts of a domain
 *   windows.directory                            the Windows directory (default C:\Windows)
 * saveEdgeAccount writes the account back to that file.
 */
package com.ca.mimenex.edge.app.base.jni;

import com.ca.mimenex.edge.webservice.jni.model.DomainUser;
import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BaseWSJNI {

    private static String file() {
        return System.getProperty("native.stub.file", "stubs/native.properties");
    }

    private static synchronized Properties load() {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the native layer file " + file(), e);
        }
        return properties;
    }

    private static void addNames(String names, List<String> out) {
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    out.add(name.trim());
                }
            }
        }
    }

    public static String getWindowsDirectory() {
        return load().getProperty("windows.directory", "C:\\Windows");
    }

    public static void getEdgeAccount(EdgeAccount account) {
        Properties properties = load();
        account.setUserName(properties.getProperty("account.user"));
        account.setDomain(properties.getProperty("account.domain"));
        account.setPassword(properties.getProperty("account.password"));
    }

    /**
     * Stores the account; a "domain\\user" name is split into domain and user, another name is local.
     */
    public static synchronized void saveEdgeAccount(String username, String password) {
        Properties properties = load();
        int separator = username.indexOf('\\');
        properties.setProperty("account.domain", separator < 0 ? "." : username.substring(0, separator));
        properties.setProperty("account.user", username.substring(separator + 1));
        properties.setProperty("account.password", password);
        try (OutputStream out = new FileOutputStream(file())) {
            properties.store(out, "Native layer stand-in (see BaseWSJNI)");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the native layer file " + file(), e);
        }
    }

    public static void getLocalUserNames(String server, List<String> userNames) {
        addNames(load().getProperty("local.users"), userNames);
    }

    public static void getAllDomainUsers(String domain, String domainController, String user, String password,
            List<DomainUser> domainUsers) {
        List<String> names = new java.util.ArrayList<String>();
        addNames(load().getProperty("domain." + domain.toLowerCase() + ".users"), names);
        for (String name : names) {
            DomainUser domainUser = new DomainUser();
            domainUser.setName(name);
            domainUsers.add(domainUser);
        }
    }

    /**
     * The account's domain: the first label of a user principal name's suffix, the computer name
     * for a local account ("." or no domain), else the domain given.
     */
    public static void getAccountDomain(String username, String domain, String password, StringBuffer normalizedDomain) {
        if (username.indexOf('@') >= 0) {
            String suffix = username.substring(username.indexOf('@') + 1);
            normalizedDomain.append(suffix.split("\\.")[0].toUpperCase());
        } else if (domain == null || domain.isEmpty() || ".".equals(domain)) {
            getComputerName(0, normalizedDomain);
        } else {
            normalizedDomain.append(domain);
        }
    }

    public static void getComputerName(int nameType, StringBuffer computerName) {
        computerName.append(load().getProperty("computer.name", ""));
    }

    /**
     * Encrypts with AES under a key made from the computer name, as a machine-bound secret; Base64.
     */
    public static String encryptString(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(load().getProperty("computer.name", "").getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt", e);
        }
    }
}
