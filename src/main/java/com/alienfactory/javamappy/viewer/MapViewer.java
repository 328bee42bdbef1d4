package com.alienfactory.javamappy.viewer;

import com.alienfactory.javamappy.Layer;
import com.alienfactory.javamappy.Map;
import com.alienfactory.javamappy.viewer.render.Renderer;

/**
 * A scrolling view of a map: the scroll position in map pixels, the view size, and the screen
 * offset (relX, relY) the view is drawn at. Its layer viewers share this scroll position.
 */
public class MapViewer
{
	private Map				m_map;
	private Renderer		m_renderer;
	private int				m_iViewWidth;
	private int				m_iViewHeight;
	private int				m_iRelX;
	private int				m_iRelY;
	private int				m_iPixelX;
	private int				m_iPixelY;
	private LayerViewer []	m_layerViewers;
	
	public MapViewer(Map map, Renderer renderer, int viewWidth, int viewHeight, int relX, int relY)
	{
		m_map = map;
		m_renderer = renderer;
		m_iViewWidth = viewWidth;
		m_iViewHeight = viewHeight;
		m_iRelX = relX;
		m_iRelY = relY;
		
		Layer [] layers = map.getLayers();
		m_layerViewers = new LayerViewer[layers.length];
		for (int i = 0; i < layers.length; i++)
			m_layerViewers[i] = new LayerViewer(this, layers[i]);
	}
	
	public LayerViewer [] getLayerViewers()
	{
		return m_layerViewers;
	}
	
	public Renderer getRenderer()
	{
		return m_renderer;
	}
	
	public Map getMap()
	{
		return m_map;
	}
	
	/**
	 * Steps the map's animated blocks once (one call per frame).
	 */
	public void updateAnimBlocks()
	{
		m_map.updateAnims();
	}
	
	public int getPixelX()
	{
		return m_iPixelX;
	}
	
	public void setPixelX(int pixelX)
	{
		m_iPixelX = pixelX;
	}
	
	public int getPixelY()
	{
		return m_iPixelY;
	}
	
	public void setPixelY(int pixelY)
	{
		m_iPixelY = pixelY;
	}
	
	public int getViewWidth()
	{
		return m_iViewWidth;
	}
	
	public int getViewHeight()
	{
		return m_iViewHeight;
	}
	
	public int getRelX()
	{
		return m_iRelX;
	}
	
	public int getRelY()
	{
		return m_iRelY;
	}
}
