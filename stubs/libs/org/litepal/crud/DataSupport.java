// Stand-in for LitePal's model base class DataSupport (org.litepal, not served here); the app
// calls none of its members.
package org.litepal.crud;

public class DataSupport {
}
