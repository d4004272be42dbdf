// Plain stand-in for the Eclipse workspace host: projects and files over a folder, and null objects.
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class Resources
{
	interface Answer
	{
		Object answer(Object self, String method, Object[] args) throws Exception;
	}

	// Equality is identity; a call the answer leaves unanswered gives null, false or 0.
	static <T> T proxy(Class<T> type, Answer answer)
	{
		return type.cast(Proxy.newProxyInstance(Resources.class.getClassLoader(), new Class[] { type }, (self, method, args) ->
		{
			String name = method.getName();
			Class<?> result = method.getReturnType();
			Object value = name.equals("equals") ? self == args[0] : name.equals("hashCode") ? System.identityHashCode(self) : answer.answer(self, name, args);
			return value != null || !result.isPrimitive() || result == void.class ? value : Array.get(Array.newInstance(result, 1), 0);
		}));
	}

	static <T> T nothing(Class<T> type)
	{
		return proxy(type, (self, method, args) -> null);
	}

	public static IProject project(File folder)
	{
		File description = new File(folder, ".project");
		return proxy(IProject.class, (self, method, args) ->
		{
			switch (method)
			{
			case "getName": return folder.getName();
			case "getLocation": case "getRawLocation": return IPath.fromFile(folder.getAbsoluteFile());
			case "getFile": return file((IProject) self, args[0].toString());
			// Natures come from a text search of .project, not a parsed description as in Eclipse;
			// no .project gives false.
			case "hasNature": return description.exists() && Files.readString(description.toPath()).contains("<nature>" + args[0] + "</nature>");
			case "exists": return folder.exists();
			case "getProject": return self;
			}
			return null;
		});
	}

	public static IFile file(IProject project, String path)
	{
		File file = new File(project.getLocation().toFile(), path);
		return proxy(IFile.class, (self, method, args) ->
		{
			switch (method)
			{
			case "getName": return file.getName();
			case "getProject": return project;
			case "getLocation": case "getRawLocation": return IPath.fromFile(file);
			case "getFullPath": return IPath.fromOSString("/" + project.getName()).append(path);
			case "getProjectRelativePath": return IPath.fromOSString(path);
			case "getContents": return new FileInputStream(file);
			// Writes even a missing file and ignores the other arguments; Eclipse's setContents
			// fails on a missing file.
			case "setContents": return Files.copy((InputStream) args[0], file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			case "exists": return file.exists();
			case "getFileExtension": return IPath.fromOSString(path).getFileExtension();
			}
			return null;
		});
	}
}
