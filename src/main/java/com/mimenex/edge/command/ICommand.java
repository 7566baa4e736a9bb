/*
 * A single action with no arguments and no result, run through execute.
 */
package com.mimenex.edge.command;

public interface ICommand {

    void execute();
}
