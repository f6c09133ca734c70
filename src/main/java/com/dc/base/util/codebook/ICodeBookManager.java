/*
 * Supplies the full code list and triggers loading it into the cache.
 */
package com.dc.base.util.codebook;

import java.util.List;

public interface ICodeBookManager {

    public List<CodeBookVO> getCodeBookList();

    public void loadCodeBook();
}
