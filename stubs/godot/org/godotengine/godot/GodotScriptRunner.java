// Stand-in for the game's GDScript side: plays a script of calls, one a line, the way the game
// reaches its plugins through Engine.get_singleton(NAME):
//   VibratePlugin.vibrate(200, 128)
//   AndroidRuntime.getActivity().hideSplashFromPlugin(300)
// Arguments are GDScript literals: numbers, "strings", true/false, null, [arrays], {dictionaries}.
// A line whose first word is a command the host added (such as "wait 500") runs that command.
// Each call is printed with what it returned, and every signal the plugins emit is printed.
package org.godotengine.godot;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;

public class GodotScriptRunner implements Godot.SignalListener {

	/** A host command, such as "wait": it gets the rest of its line. */
	public interface Command {
		void run(String args) throws Exception;
	}

	private final PrintStream out;
	private Godot godot;
	private final Map<String, Command> commands = new LinkedHashMap<>();
	private final Queue<String> signals = new ConcurrentLinkedQueue<>();
	private int errors;

	/** Listens for signals from now on, so that those emitted while the game starts are kept. */
	public GodotScriptRunner(PrintStream out) {
		this.out = out;
		Godot.setSignalListener(this);
	}

	/** The started engine whose singletons the script calls. */
	public void attach(Godot godot) {
		this.godot = godot;
	}

	public void addCommand(String name, Command command) {
		commands.put(name, command);
	}

	public int getErrors() {
		return errors;
	}

	@Override
	public void onSignal(String pluginName, String signalName, Object[] args) {
		StringBuilder sb = new StringBuilder("signal ").append(pluginName).append('.').append(signalName).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(format(args[i]));
		}
		signals.add(sb.append(')').toString());
	}

	/** Prints the signals emitted since the last call. */
	public void flushSignals() {
		String s;
		while ((s = signals.poll()) != null) {
			out.println("  " + s);
		}
	}

	public void runLine(String raw) {
		String line = raw.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		out.println("> " + line);
		try {
			String word = line.split("\\s+", 2)[0];
			Command command = commands.get(word);
			if (command != null) {
				command.run(line.substring(word.length()).trim());
			} else {
				Object result = evaluate(line);
				out.println("  = " + format(result));
			}
		} catch (Throwable t) {
			Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
			errors++;
			out.println("  ! " + cause);
		}
		flushSignals();
	}

	/** Evaluates Singleton.method(args).method(args)... and returns the last result. */
	public Object evaluate(String expression) throws Exception {
		Parser p = new Parser(expression);
		String name = p.identifier();
		Object target = godot.getPlugin(name);
		if (target == null) {
			throw new IllegalArgumentException("No singleton named " + name);
		}
		Object result = null;
		do {
			p.expect('.');
			String method = p.identifier();
			p.expect('(');
			List<Object> args = p.list(')');
			if (target == null) {
				throw new NullPointerException("Calling " + method + " on null");
			}
			result = invoke(target, method, args);
			target = result;
			p.skipSpaces();
		} while (!p.atEnd());
		return result;
	}

	private static Object invoke(Object target, String name, List<Object> args) throws Exception {
		boolean plugin = target instanceof GodotPlugin;
		for (Method m : allMethods(target.getClass())) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.size()) {
				continue;
			}
			if (plugin ? !m.isAnnotationPresent(UsedByGodot.class) : !Modifier.isPublic(m.getModifiers())) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] converted = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				converted[i] = convert(args.get(i), types[i]);
			}
			m.setAccessible(true);
			return m.invoke(target, converted);
		}
		throw new NoSuchMethodException(target.getClass().getSimpleName() + " has no "
				+ (plugin ? "@UsedByGodot " : "public ") + "method " + name + " taking " + args.size() + " argument(s)");
	}

	private static List<Method> allMethods(Class<?> cls) {
		List<Method> methods = new ArrayList<>();
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			methods.addAll(Arrays.asList(c.getDeclaredMethods()));
		}
		return methods;
	}

	@SuppressWarnings("unchecked")
	static Object convert(Object value, Class<?> type) {
		if (value == null) {
			if (type.isPrimitive()) {
				throw new IllegalArgumentException("null for a " + type.getSimpleName());
			}
			return null;
		}
		if (type == int.class || type == Integer.class) return ((Number) value).intValue();
		if (type == long.class || type == Long.class) return ((Number) value).longValue();
		if (type == float.class || type == Float.class) return ((Number) value).floatValue();
		if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
		if (type == boolean.class || type == Boolean.class) return (Boolean) value;
		if (type == String.class) return (String) value;
		if (type == Dictionary.class) {
			Dictionary d = new Dictionary();
			d.putAll((Map<String, Object>) value);
			return d;
		}
		if (type.isArray() && value instanceof List) {
			List<Object> list = (List<Object>) value;
			Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), list.size());
			for (int i = 0; i < list.size(); i++) {
				java.lang.reflect.Array.set(array, i, convert(list.get(i), type.getComponentType()));
			}
			return array;
		}
		if (type.isInstance(value)) return value;
		throw new IllegalArgumentException("Cannot pass " + format(value) + " as " + type.getSimpleName());
	}

	public static String format(Object value) {
		if (value == null) return "null";
		if (value instanceof String) {
			return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
		}
		if (value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				sb.append(i == 0 ? "" : ", ").append(format(java.lang.reflect.Array.get(value, i)));
			}
			return sb.append(']').toString();
		}
		return String.valueOf(value);
	}

	/** Reads GDScript call syntax and literals. */
	static final class Parser {
		private final String s;
		private int i;

		Parser(String s) {
			this.s = s;
		}

		boolean atEnd() {
			return i >= s.length();
		}

		void skipSpaces() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		void expect(char c) {
			skipSpaces();
			if (i >= s.length() || s.charAt(i) != c) {
				throw new IllegalArgumentException("Expected '" + c + "' at column " + (i + 1) + " of " + s);
			}
			i++;
		}

		String identifier() {
			skipSpaces();
			int start = i;
			while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
			if (start == i) {
				throw new IllegalArgumentException("Expected a name at column " + (i + 1) + " of " + s);
			}
			return s.substring(start, i);
		}

		List<Object> list(char close) {
			List<Object> items = new ArrayList<>();
			skipSpaces();
			if (i < s.length() && s.charAt(i) == close) {
				i++;
				return items;
			}
			while (true) {
				items.add(value());
				skipSpaces();
				if (i < s.length() && s.charAt(i) == ',') {
					i++;
					continue;
				}
				expect(close);
				return items;
			}
		}

		Object value() {
			skipSpaces();
			if (i >= s.length()) throw new IllegalArgumentException("Missing value in " + s);
			char c = s.charAt(i);
			if (c == '"') return string();
			if (c == '[') {
				i++;
				return list(']');
			}
			if (c == '{') {
				i++;
				Map<String, Object> map = new LinkedHashMap<>();
				skipSpaces();
				if (i < s.length() && s.charAt(i) == '}') {
					i++;
					return map;
				}
				while (true) {
					Object key = value();
					expect(':');
					// Each key is turned into a String, so {1: "a"} gets the key "1", unlike
					// GDScript, which keeps 1 as an int key.
					map.put(String.valueOf(key), value());
					skipSpaces();
					if (i < s.length() && s.charAt(i) == ',') {
						i++;
						continue;
					}
					expect('}');
					return map;
				}
			}
			int start = i;
			while (i < s.length() && "+-.eE0123456789abcdefghijklmnopqrstuvwxyz".indexOf(s.charAt(i)) >= 0) i++;
			String word = s.substring(start, i);
			switch (word) {
				case "true": return Boolean.TRUE;
				case "false": return Boolean.FALSE;
				case "null": return null;
				default:
					// Only decimal integers such as 200 or -3 become a Long here. A hex literal
					// such as 0xff fails Double.parseDouble and is rejected, unlike GDScript,
					// which reads it as an int.
					if (word.matches("[+-]?\\d+")) return Long.parseLong(word);
					try {
						return Double.parseDouble(word);
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("Not a value: '" + word + "' in " + s);
					}
			}
		}

		String string() {
			StringBuilder sb = new StringBuilder();
			i++;
			while (i < s.length()) {
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c == '\\' && i < s.length()) {
					char e = s.charAt(i++);
					switch (e) {
						case 'n': sb.append('\n'); break;
						case 't': sb.append('\t'); break;
						case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
						default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
			throw new IllegalArgumentException("Unterminated string in " + s);
		}
	}
}
