/*
 * Stand-in for the WSO2 Identity Server admin-service data type of the same name (host stand-in,
 * see README). Not product code.
 */
package org.wso2.carbon.user.mgt.stub.types.carbon;

/**
 * The WSO2 type has further fields, such as editable.
 */
public class FlaggedName {

    private String itemName;
    private boolean selected;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
