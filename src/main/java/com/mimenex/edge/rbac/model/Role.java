package com.mimenex.edge.rbac.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A role of the identity server with its category (null when the name matches none) and
 * permissions (empty until set).
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private RoleCategory roleCategory;
    private List<Permission> permissions = new ArrayList<Permission>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RoleCategory getRoleCategory() {
        return roleCategory;
    }

    public void setRoleCategory(RoleCategory roleCategory) {
        this.roleCategory = roleCategory;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }
}
