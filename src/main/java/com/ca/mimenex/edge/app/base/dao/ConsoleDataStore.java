/*
 * Loads and saves ConsoleData as XML in the central-management configuration folder.
 */
package com.ca.mimenex.edge.app.base.dao;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;

import java.io.File;

import javax.xml.bind.JAXB;

/**
 * Reads and writes the console data file in the configuration folder. Callers that change the
 * data hold the lock of this class from load to save.
 */
public class ConsoleDataStore {

    /**
     * Appended with no separator, so the folder string must end in one.
     */
    public static final String DATA_FILE_NAME = "ConsoleData.xml";

    public static String getDataFilePath() {
        return CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + DATA_FILE_NAME;
    }

    /**
     * Empty data when the file does not exist yet.
     */
    public static synchronized ConsoleData load() throws DaoException {
        File file = new File(getDataFilePath());
        if (!file.exists()) {
            // A missing file yields empty data rather than an error.
            return new ConsoleData();
        }
        try {
            return JAXB.unmarshal(file, ConsoleData.class);
        } catch (RuntimeException e) {
            throw new DaoException("Cannot read the console data " + file, e);
        }
    }

    public static synchronized void save(ConsoleData data) throws DaoException {
        File file = new File(getDataFilePath());
        try {
            if (file.getParentFile() != null) {
                // Creates any missing parent folders; the result is ignored, and a failure shows
                // up in the marshal.
                file.getParentFile().mkdirs();
            }
            // Replaces the whole file with the given data.
            JAXB.marshal(data, file);
        } catch (RuntimeException e) {
            throw new DaoException("Cannot write the console data " + file, e);
        }
    }
}
