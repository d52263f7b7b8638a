package de.garvovio.util;

/**
 * Generic abstract interface representing a progress monitor
 */
public interface IProgressMonitorWrapper {
  public void beginTask(String name,int totalWork);
  public void subTask(String subTask);
  /**
   * Long operations can poll this to stop early.
   */
  public boolean isCanceled();
  public void worked(int worked);
  public void done();
  public IProgressMonitorWrapper newSubMonitor(int subTicks);
}
