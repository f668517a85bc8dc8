/*
 * Declares one callback that passes class data along as a single string.
 */
package com.beltador.fitnesscentral.interfaces;

public interface ClassDataTransfer {
    void ClassDataTransfer(String classDataReceived);
}
