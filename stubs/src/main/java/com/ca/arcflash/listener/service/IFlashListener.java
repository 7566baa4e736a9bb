/*
 * Stand-in (see README) for the backup agent's listener service, named only in the serializable check. Not product code.
 */
package com.ca.arcflash.listener.service;

public interface IFlashListener {
}
