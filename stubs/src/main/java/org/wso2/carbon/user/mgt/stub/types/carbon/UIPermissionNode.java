/*
 * Stand-in for the WSO2 Identity Server admin-service data type of the same name (host stand-in,
 * see README). Not product code.
 */
package org.wso2.carbon.user.mgt.stub.types.carbon;

/**
 * The WSO2 type also has a display name, which this stub lacks.
 */
public class UIPermissionNode {

    private String resourcePath;
    private boolean selected;
    private UIPermissionNode[] nodeList;

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public UIPermissionNode[] getNodeList() {
        return nodeList;
    }

    public void setNodeList(UIPermissionNode[] nodeList) {
        this.nodeList = nodeList;
    }
}
