package com.mimenex.edge.rbac.model;

/**
 * A role of a user, as the identity facade answers it.
 */
public class Role
{
}
