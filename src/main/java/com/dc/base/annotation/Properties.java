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
   public abstract String name();  
   
   /**
    * default value of the properties
    * @return
    */
   public abstract String defaultValue() default "";   
     
   /**
    * whether this property is required
    * @return
    */
   public abstract boolean required() default false;
}
