package com.ca.mimenex.edge.app.base.webservice;

import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.mimenex.edge.common.annotation.NonSecured;

/**
 * The console's web service for its nodes. A node proves itself with the auth UUID that the
 * console handed it.
 */
public class EdgeWebServiceImpl implements IEdgeCM4D2D {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    protected void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static boolean isAuthUuid(String uuid) {
        try {
            return uuid != null && !uuid.isEmpty() && uuid.equals(ConsoleDataStore.load().authUuid);
        } catch (DaoException e) {
            return false;
        }
    }

    @Override
    @NonSecured
    public int validateUserByUUID(String uuid) throws EdgeServiceFault {
        if (!isAuthUuid(uuid)) {
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_InvalidAuthUuid, "The auth UUID is not valid.");
        }
        return 0;
    }

    /**
     * 0 when the auth UUID is valid, 1 when not.
     */
    @Override
    @NonSecured
    public int checkUserByUUID(String uuid) {
        return isAuthUuid(uuid) ? 0 : 1;
    }
}
