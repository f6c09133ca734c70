package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface Properties.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Properties {  
    
    /**
     * mapping of properties key
     * @return
     */
   String name();  
   
   /**
    * default value of the properties
    * @return
    */
   String defaultValue() default "";   
     
   /**
    * whether this property is required
    * @return
    */
   boolean required() default false;
}
