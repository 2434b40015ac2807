// Stand-in for the Jieli dash-cam stream library (not served by any registry): its shared
// constants interface; the app uses none of its members.
package com.jieli.lib.stream.util;

public interface ICommon {
}
