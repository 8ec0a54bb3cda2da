/*
 * Collects a snapshot of the server environment into a ServerInfo: product version, Java vendor
 * and version, operating system, servlet container and API version from the given context, home
 * directory path, available licenses, and JVM figures from getJvmInfo. getJvmInfo reads uptime and
 * memory at call time and turns them into formatted strings.
 */
package beldetia.jchem.ws2base.util;

import beldetia.jchem.version.VersionInfo;
import beldetia.jchem.ws2base.util.license.CxnLicenseResource;
import beldetia.jchem.ws2common.dto.ServerInfo;
import beldetia.util.DotfileUtil;

import java.lang.management.ManagementFactory;

import javax.servlet.ServletContext;

public class CxnServerInfoUtil {

    public static ServerInfo getBasicCxnServerInfo(ServletContext context) {
        ServerInfo info = new ServerInfo();
        info.setJchemVersion(VersionInfo.getInternalVersionId());
        info.setJavaVersion(System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
        info.setOsVersion(System.getProperty("os.name")+ " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        info.setServletVersion(context.getServerInfo() + ", servlet " + context.getMajorVersion() + "." + context.getMinorVersion());
        info.setJvmInfo(getJvmInfo());
        info.setCxnHomePath(DotfileUtil.getDotDir().getAbsolutePath());
        info.setAvailableLicenses(new CxnLicenseResource().availableLicenses());

        return info;
    }

    public static ServerInfo.JVMInfo getJvmInfo() {
        ServerInfo.JVMInfo jvm = new ServerInfo.JVMInfo();
        //uptime
        long jvmUpTime = ManagementFactory.getRuntimeMXBean().getUptime();
        // Uptime is in milliseconds and is divided by 1000, so the formatter receives whole
        // seconds, e.g. 90500 ms becomes 90.
        jvm.setUptime(UnitNormalizer.TIME_FORMATTER_SHORT.getFormattedValue2(jvmUpTime / 1000, ""));

        Runtime runtime = Runtime.getRuntime();

        //max memory
        long maxMem = runtime.maxMemory();
        // maxMemory is the most the JVM will try to use, totalMemory what it currently holds, and
        // freeMemory the unused part of that; all three are byte counts.
        jvm.setMaxMemory(UnitNormalizer.FILE_SIZE_FORMATTER.getFormattedValue(maxMem));

        //allocated memory
        long allocatedMemory = runtime.totalMemory();
        jvm.setAllocatedMemory(UnitNormalizer.FILE_SIZE_FORMATTER.getFormattedValue(allocatedMemory));

        //free memory
        long freeMemory = runtime.freeMemory();
        jvm.setFreeMemory(UnitNormalizer.FILE_SIZE_FORMATTER.getFormattedValue(freeMemory));

        //available processors
        jvm.setAvailableProcessors(runtime.availableProcessors());


        return jvm;
    }

}
