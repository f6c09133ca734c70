/*
 * Gathers codes from the injected providers and, once the bean is constructed, loads them into
 * CodeBookHelper's static caches.
 */
package com.dc.base.util.codebook;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

public class CodeBookManager implements ICodeBookManager {

    List<ICodeBookProvider> codeBookProviders;

    @Override
    public List<CodeBookVO> getCodeBookList() {
        // Concatenates each provider's list in provider order, and the cached lists keep that
        // order.
        List<CodeBookVO> allList = new ArrayList<CodeBookVO>();
        for (ICodeBookProvider codeBookProvider : codeBookProviders) {
            allList.addAll(codeBookProvider.getListOfCodeBookVO());
        }
        return allList;
    }

    public void setCodeBookProviders(List<ICodeBookProvider> codeBookProviders) {
        this.codeBookProviders = codeBookProviders;
    }

    @Override
    @PostConstruct
    public void loadCodeBook() {
        // A throwaway helper is enough, because reload only fills static maps.
        CodeBookHelper codeBookHelper = new CodeBookHelper(this);
        codeBookHelper.reload();
    }

}
