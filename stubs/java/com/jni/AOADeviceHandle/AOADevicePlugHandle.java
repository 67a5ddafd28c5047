/* Stands in for the USB-storage SDK's plug/initialisation callback type (com.jni.AOADeviceHandle). */
package com.jni.AOADeviceHandle;

public class AOADevicePlugHandle {
    public interface IFileSystemInitSucc {
        void fileSystemInitType(int type, int rec, int deviceType);
    }
}
