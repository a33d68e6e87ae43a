// Stand-in for the host app framework's listener of system events.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
    }

    boolean onExecute(SysEventType pEventType, Object pArgs);
}
