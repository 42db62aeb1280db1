/*
 * Empty FileProvider subclass, so all its behavior comes from the androidx FileProvider.
 */
package ir.lanririx.lanririx.helper;

public class TchFileProvider extends androidx.core.content.FileProvider {
}
