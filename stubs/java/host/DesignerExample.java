// Plain stand-in for the Eclipse workbench: opens a file in the editor beside its Properties page.
package host;

import java.io.File;

public class DesignerExample
{
	public static void main(String[] args) throws Exception
	{
		Host host = Host.open(new File(args.length > 0 ? args[0] : "stubs/sample/WebContent/main.xal"));
		if (args.length > 1)
		{
			host.select(args[1]);
		}
		Host.runUntil(host.shell::isDisposed, Long.MAX_VALUE);
	}
}
