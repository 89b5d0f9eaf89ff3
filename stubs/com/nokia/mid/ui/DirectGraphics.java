// Stand-in for the Nokia UI API's DirectGraphics. MainCanvas keeps one but calls none of its
// members, so the type is empty.
package com.nokia.mid.ui;

public interface DirectGraphics {
}
