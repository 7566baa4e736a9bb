package com.mimenex.edge.rbac.model;

import java.io.Serializable;

/**
 * A permission of the tree; two permissions are equal when they have the same identity.
 */
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    private PermissionIdentity identity;

    public Permission() {
    }

    public Permission(PermissionIdentity identity) {
        this.identity = identity;
    }

    public PermissionIdentity getIdentity() {
        return identity;
    }

    public void setIdentity(PermissionIdentity identity) {
        this.identity = identity;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Permission && ((Permission) obj).identity == identity;
    }

    @Override
    public int hashCode() {
        return identity == null ? 0 : identity.hashCode();
    }
}
