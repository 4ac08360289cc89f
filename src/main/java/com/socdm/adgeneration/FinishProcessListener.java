/*
 * Callback interface with one no-argument finishProcess notification method.
 */
package com.socdm.adgeneration;

import java.util.EventListener;

public interface FinishProcessListener extends EventListener {
    public void finishProcess();
}
