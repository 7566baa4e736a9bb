package com.mimenex.edge.rbac.model;

/**
 * A permission of a role, as the identity facade answers it.
 */
public class Permission
{
}
