/*
 * Compresses HTTP responses with gzip when the client's Accept-Encoding allows it, and otherwise
 * passes the request through untouched. doFilter marks the request with an attribute so that a
 * forward or include re-entering the filter is not wrapped twice. Compressing requests go through
 * GZIPResponseWrapper. A GZIPFilterParamBean collects the URI, compression flag and elapsed time,
 * and doLog writes it when the debug init parameter is on.
 */
package com.dc.base.web.gzip;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 描述: gzip filter
 */
public class GZIPFilter implements Filter{
    //日志接口.
    private final static Log LOG = LogFactory.getLog("com.dc.analysis");
    
	/**
	 * Set from the "debug" init parameter; when true, each first pass through doFilter for an HTTP
	 * request logs one line through doLog.
	 */
	private boolean debug = false;
	
	private static final String WL_GZIP_FILTER = "nagiworld.net.filters.gzip";
	
	private FilterConfig config;
	
	/**
	 * 获取FilterConfig
	 * @return
	 */
	public FilterConfig getConfig(){
		return this.config;
	}
	
	/**
	 * 设定Filter配置参数
	 * @param config
	 */
	public void setConfig(FilterConfig config){
		this.config=config;
	}

	/**
	 * 初始化
	 */
	public void init(FilterConfig cfg) {
		this.config=cfg;
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing
		// parameter leaves logging off.
		debug=Boolean.parseBoolean(config.getInitParameter("debug")); 
	}
	
	/**
	 * 过滤处理
	 * @param request
	 * @param response
	 * @param chain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest request, 
            ServletResponse response, 
            FilterChain chain) throws IOException, ServletException{
		long startTime=System.currentTimeMillis();
        // Non-HTTP traffic has no Accept-Encoding header and cannot be wrapped as an HTTP
        // response, so it passes through unchanged.
        if(!(response instanceof HttpServletResponse) || !(request instanceof HttpServletRequest)){
           chain.doFilter(request, response);
           return;
        }

        HttpServletResponse res = (HttpServletResponse) response;
        HttpServletRequest req= (HttpServletRequest)request;
        String requestURI=req.getRequestURI();
        
        // An earlier pass in this same request already set the marker, so this nested dispatch
        // must not wrap the response a second time.
        if( req.getAttribute(WL_GZIP_FILTER) != null ){
        	chain.doFilter(request, response);
        	return;
        }

        req.setAttribute(WL_GZIP_FILTER,"true");
        boolean needsCompression=false;
        
        
        // Any Accept-Encoding value containing "gzip" anywhere, e.g. "gzip, deflate", turns
        // compression on; every value of a repeated header is checked.
        for (Enumeration e = req.getHeaders("Accept-Encoding");  e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (name.indexOf("gzip") !=-1 ){
            	needsCompression=true;
            }
        }

        GZIPFilterParamBean param=new GZIPFilterParamBean();
        param.setContextPath(req.getContextPath());
        param.setRequestURI(requestURI);
        param.setAccesstime(startTime);
        
        if ( !needsCompression ){
        	 chain.doFilter(request, response);
        	 param.setCompressed(false);
        	 // Elapsed time covers the whole downstream chain, not only the work of this filter.
        	 param.setExecutetime(System.currentTimeMillis()-startTime);
        	 if(debug)
            	 doLog(param);
        }else{
        	GZIPResponseWrapper wrapper = new GZIPResponseWrapper(res);
            try{
            	chain.doFilter(request, wrapper);
            } finally{
            	// finish runs even when the chain throws, so the wrapper's compressed output is
            	// completed and written out in both cases.
            	wrapper.finish();
            } 
            param.setCompressed(true);
            param.setExecutetime(System.currentTimeMillis()-startTime);
            if(debug)
            	doLog(param);
        }
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		config=null;
	}
	
	/**
	 * Builds one line such as "[GZIPFilter]Compressed:/app:/app/list.do:35", where the number is
	 * elapsed milliseconds; the context path segment appears only for compressed responses.
	 */
	public void doLog(GZIPFilterParamBean param){
		StringBuffer sb=new StringBuffer();
		
		if ( param.isCompressed() ){
			sb.append("Compressed:");
			sb.append(param.getContextPath());
			sb.append(":");
		}else{
			sb.append("UnCompressed:");
		}
		sb.append(param.getRequestURI());
		sb.append(":");
		sb.append(param.getExecutetime());
		
		LOG.debug("[GZIPFilter]"+sb.toString());
		
	}
}
