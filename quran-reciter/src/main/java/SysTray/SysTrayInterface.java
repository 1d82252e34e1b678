package SysTray;

// Interface for the sys tray handler
public interface SysTrayInterface
{
	public void SetToolTip(String tip);
	public void DisplayMessage(String msg,String title);
	public void UpdateState();
	/**
	 * In NativeSysTray, false means setup did not finish and SetToolTip does nothing.
	 */
	public boolean IsWorking();
	public boolean IsPopupSupported();	
}
