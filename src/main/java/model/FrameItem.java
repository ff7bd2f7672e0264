/*
 * Holds one frame choice, built either from a numeric type or from a name and resource string, and
 * fromName records which constructor was used.
 */
package model;

public class FrameItem {
	private String resource;
	public String name;
	public int type;
	public boolean fromName = false;
	private boolean hidden;

	public FrameItem(int type) {
		this.type = type;
		fromName = false;
	}

	public FrameItem(String name, String resource, boolean hidden) {
		this.name = name;
		this.fromName = true;
		this.resource = resource;
		this.hidden = hidden;
	}

	public String getName() {
		return name;
	}

	public String getMode() {
		return resource;
	}

	/**
	 * hidden wins and gives "None"; the "_default_frame" resource gives "Default"; any other
	 * resource is returned unchanged.
	 */
	public String getDisplayName() {
		if (hidden) return "None";
		if ("_default_frame".equals(resource)) return "Default";
		return resource;
	}
}
