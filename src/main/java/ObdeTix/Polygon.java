/*
 * Declares a Polygon type in this package with no fields or methods.
 */
package ObdeTix;

public class Polygon
{
}
