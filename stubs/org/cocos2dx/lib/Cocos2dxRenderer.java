// Stand-in for cocos2d-x's Cocos2dxRenderer (cocos2d-x's Java part is not served here): the
// engine's GL renderer; no GL thread runs here, so it draws nothing.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
