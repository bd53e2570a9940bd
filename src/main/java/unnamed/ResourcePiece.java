package unnamed;

/**
 * One piece of map data handed to and from a ResourceSet.
 */
public class ResourcePiece {
}
