/*
 * Response error handler for RestTemplate calls that also treats a response carrying an "errorMsg"
 * header as failed, and turns that header's JSON into a SystemException.
 */
package com.dc.base.web.springmvc;

import com.dc.base.exception.ErrorMsgBean;
import com.dc.base.exception.SystemException;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * 在默认错误判断之外,识别带errorMsg头信息的响应.
 * 
 */
public class RestfulResponseErrorHandler extends
		DefaultResponseErrorHandler {
  /**
   * {@inheritDoc}
   */
	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException {
		boolean hasError = super.hasError(response);
		// 判断是否有自定义异常头信息，即errorMsg
		if(!hasError){
			// A success status with an errorMsg header still counts as an error.
			hasError=  (response.getHeaders().containsKey("errorMsg"));
	    
		}
		
		return hasError;
	}
  /**
   * {@inheritDoc}
   */
	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		HttpHeaders headers = response.getHeaders();
		List<String> errorList = headers.get("errorMsg");
		if(errorList != null && !errorList.isEmpty()){
			ObjectMapper objectMapper = new ObjectMapper();
			// Only the first errorMsg value is read, parsed by Jackson into ErrorMsgBean;
			// malformed JSON makes readValue throw its own exception instead.
			ErrorMsgBean exception = objectMapper.readValue(errorList.get(0), ErrorMsgBean.class);
			throw new SystemException(exception);
		}
		// Without the header, the default status-based handling applies.
		super.handleError(response);
	}
}
