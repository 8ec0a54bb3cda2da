/*
 * Gathers facts about the running server into one object filled through setters, and nothing in it
 * computes a value. JVMInfo nests the figures of the virtual machine, and each LicenseInfo entry
 * gives the expiration and state of one license. With no getters, the content leaves only through
 * the fields.
 */
package beldetia.jchem.ws2common.dto;

import java.util.Map;

/**
 * Versions, paths, memory use and licenses of the running server.
 */
public class ServerInfo {

    private String jchemVersion;
    private String javaVersion;
    private String osVersion;
    private String servletVersion;
    private String cxnHomePath;
    /**
     * Null until setJvmInfo is called, because no nested object is created on construction.
     */
    private JVMInfo jvmInfo;
    /**
     * The setter keeps the caller's map reference, so later changes the caller makes to that map
     * show here too.
     */
    private Map<String, LicenseInfo> availableLicenses;

    public void setJchemVersion(String jchemVersion) {
        this.jchemVersion = jchemVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setServletVersion(String servletVersion) {
        this.servletVersion = servletVersion;
    }

    public void setCxnHomePath(String cxnHomePath) {
        this.cxnHomePath = cxnHomePath;
    }

    public void setJvmInfo(JVMInfo jvmInfo) {
        this.jvmInfo = jvmInfo;
    }

    public void setAvailableLicenses(Map<String, LicenseInfo> availableLicenses) {
        this.availableLicenses = availableLicenses;
    }

    /**
     * Uptime and memory figures of the Java virtual machine, as formatted text.
     */
    public static class JVMInfo {
        private String uptime;
        /**
         * The memory figures are plain text, so their units and formatting are decided by whoever
         * fills them; nothing here parses or compares them.
         */
        private String maxMemory;
        private String allocatedMemory;
        private String freeMemory;
        /**
         * Primitive, so it reads 0 when never set.
         */
        private int availableProcessors;

        public void setUptime(String uptime) {
            this.uptime = uptime;
        }

        public void setMaxMemory(String maxMemory) {
            this.maxMemory = maxMemory;
        }

        public void setAllocatedMemory(String allocatedMemory) {
            this.allocatedMemory = allocatedMemory;
        }

        public void setFreeMemory(String freeMemory) {
            this.freeMemory = freeMemory;
        }

        public void setAvailableProcessors(int availableProcessors) {
            this.availableProcessors = availableProcessors;
        }
    }
}
