/*
 * Surface view that builds an EvilHouseGameRenderer from its context and installs it as the GL
 * renderer, keeping it in the inherited m_Renderer field; both constructors do the same.
 */
package com.gallevio.evilhouse;

import android.content.Context;
import android.util.AttributeSet;

import com.gallevio.gamelib.GameGLSurfaceView;

public class EvilHouseGameGLSurfaceView extends GameGLSurfaceView {
    public EvilHouseGameGLSurfaceView(Context context) {
        super(context);
        m_Renderer = new EvilHouseGameRenderer(context);
        setRenderer(m_Renderer);
    }

    public EvilHouseGameGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Renderer = new EvilHouseGameRenderer(context);
        setRenderer(m_Renderer);
    }
}
