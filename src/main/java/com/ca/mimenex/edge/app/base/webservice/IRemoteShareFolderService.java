package com.ca.mimenex.edge.app.base.webservice;

/**
 * Share folders that a gateway reaches on its site.
 */
public interface IRemoteShareFolderService {
}
