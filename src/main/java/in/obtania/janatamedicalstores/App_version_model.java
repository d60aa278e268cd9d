/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package in.obtania.janatamedicalstores;

public class App_version_model {
}
