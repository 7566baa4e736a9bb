package com.mimenex.edge.setup;

import com.mimenex.edge.sso.saml2.FacadeConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer that writes IdentityServer\password-tmp.txt with the key store password, so that the
 * identity server service can open its key store at start without a prompt (the server deletes
 * the file once started).
 */
public class CreatePrivatePasswordFileForKeystore extends AbstractUpdateWSO2 implements Observer
{
    @Override
    public void update(Observable o, Object arg)
    {
        String passwordFile = basePath + "IdentityServer\\password-tmp.txt";
        logger.info("Create the key store password file: " + passwordFile);
        String password = FacadeConfiguration.load().getKeyStorePassword();
        try
        {
            Files.write(new File(passwordFile).toPath(),
                    (password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            logger.error("Cannot write " + passwordFile, e);
        }
    }
}
