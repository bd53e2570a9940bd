package unnamed;

public class ToolType {
    public static final byte TOOL_NONE = (byte) '\u0000';
    public static final byte TOOL_AXE = (byte) '\u0001';
    public static final byte TOOL_PICKAXE = (byte) '\u0002';
    public static final byte TOOL_SHOVEL = (byte) '\u0003';
    public static final byte TOOL_SCISSORS = (byte) '\u0004';
    public static final String NAME_NONE = "none";
    public static final String NAME_AXE = "axe";
    public static final String NAME_PICKAXE = "pickaxe";
    public static final String NAME_SHOVEL = "shovel";
    public static final String NAME_SCISSORS = "scissors";

    public static String toName(byte tool) {
        switch (tool) {
            case 1:
                return "axe";
            case 2:
                return "pickaxe";
            case '\u0003':
                return "shovel";
            case '\u0004':
                return "scissors";
            default:
                return "none";
        }
    }

    public static byte fromName(String name) {
        if (name.equalsIgnoreCase("axe")) {
            return (byte) 1;
        } else if (name.equalsIgnoreCase("pickaxe")) {
            return (byte) 2;
        } else if (name.equalsIgnoreCase("scissors")) {
            return (byte) 4;
        } else {
            return name.equalsIgnoreCase("shovel") ? (byte) 3 : 0;
        }
    }
}
