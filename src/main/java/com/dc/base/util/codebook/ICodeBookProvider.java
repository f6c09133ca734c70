/*
 * Supplies one source's codes, which the manager concatenates with the other sources' codes.
 */
package com.dc.base.util.codebook;

import java.util.List;

public interface ICodeBookProvider {
    public List<CodeBookVO> getListOfCodeBookVO() ;

}
