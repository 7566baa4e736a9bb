package com.mimenex.edge.setup;

import com.mimenex.edge.command.CommandLineList;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that runs the identity server's cipher tool, which keeps the passwords of its
 * configuration files encrypted.
 */
public class EncryptPasswordsWithCipherTool extends AbstractUpdateWSO2 implements Observer
{
    @Override
    public void update(Observable o, Object arg)
    {
        logger.info("Encrypt the identity server passwords with the cipher tool: Begin");
        int exitCode = CommandLineList.IDENTITY_SERVER_ENCRYPT_PASSWORD_WITH_CIPHER_TOOL.execute();
        logger.info("Encrypt the identity server passwords with the cipher tool: End with exit code " + exitCode);
    }
}
