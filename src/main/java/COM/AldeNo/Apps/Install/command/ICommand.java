/*
 * Declares a single execute method that returns a String result.
 */
package COM.AldeNo.Apps.Install.command;

public interface ICommand 
{
	String execute();
	
}
