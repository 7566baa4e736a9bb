/*
 * Checks whether the classes reachable from a fixed list of remote service interfaces implement
 * Serializable, and prints the name of each one that does not. main collects the classes in the
 * interfaces' method signatures. It widens that set via getAssociateClasses, which follows
 * superclasses, instance fields and generic arguments of own classes, and then tests each class
 * with isSerializable. The walking set is shared by all recursive calls on one validator and holds
 * only the classes on the current recursion path.
 */
package com.mimenex.edge.msp;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM;
import com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong;
import com.ca.arcflash.webservice.toedge.IEdgeCM4D2D;
import com.ca.mimenex.edge.app.base.webservice.IRemoteProductDeployService;
import com.ca.mimenex.edge.app.base.webservice.abintegration.IABFuncService;
import com.ca.mimenex.edge.app.base.webservice.jni.IRemoteNativeFacade;
import com.ca.mimenex.edge.app.base.webservice.node.IRemoteNodeService;
import com.ca.mimenex.edge.app.base.webservice.vmwaremanagement.IVmwareManagerService;
import com.ca.mimenex.edge.webservice.msp.IMsp4RpsService;
import com.ca.asbu.webservice.IArchiveToTapeService;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SerializableValidator
{
	// The own classes whose contents are being walked, so that classes referring to each other end
	// the walk.
	private Set<Class<?>> walking = new HashSet<Class<?>>();
	
	public static void main(String[] args)
	{
		// Each interface here has its method signatures scanned, so a remote interface added to
		// this array joins the check.
		Class<?>[] allInterfaceClasses = new Class<?>[]{
				IEdgeCM4D2D.class,
				IMsp4RpsService.class,
				
				IFlashListener.class,
				ID2D4EdgeService_Oolong.class,
			
				IRPSService4CPM.class,
				
				IArchiveToTapeService.class,
				
				IRemoteNativeFacade.class,
				IRemoteProductDeployService.class,
				IVmwareManagerService.class,
				IRemoteNodeService.class,
				IABFuncService.class
			};
		
		SerializableValidator validator = new SerializableValidator();
		
		Set<Class<?>> interfaceClasses = new HashSet<Class<?>>();
		for (Class<?> interfaceClass : allInterfaceClasses)
			interfaceClasses.addAll(validator.getInterfaceClasses(interfaceClass));
				
		Set<Class<?>> associateClasses = new HashSet<Class<?>>();
		for (Class<?> interfaceClass : interfaceClasses)
		{
			associateClasses.add(interfaceClass);
			associateClasses.addAll(validator.getAssociateClasses(interfaceClass));
		}
		
		boolean allSerializable = true;
		for (Class<?> targetClass : associateClasses)
		{
			if (!validator.isSerializable(targetClass))
			{
				allSerializable = false;
				// Arrays are reported by component type, matching how isSerializable judges them.
				System.out.println(targetClass.isArray() ? targetClass.getComponentType().getName() : targetClass.getName());
			}
		}
		
		if (allSerializable) 
			System.out.println("Congratulations, all defined objects could be serialized!");
	}
	
	public Set<Class<?>> getInterfaceClasses(Class<?> interfaceClass)
	{
		Set<Class<?>> classes = new HashSet<Class<?>>();
		
		for (Method method : interfaceClass.getMethods())
		{
			// Raw types come from getReturnType and the like, and type arguments come from
			// getGenericClasses, which leaves the raw type out. A void method adds void.class,
			// which isSerializable accepts as a primitive.
			classes.add(method.getReturnType());
			classes.addAll(getGenericClasses(method.getGenericReturnType()));
			classes.addAll(Arrays.asList(method.getParameterTypes()));
			for (Type type : method.getGenericParameterTypes())
			{
				classes.addAll(getGenericClasses(type));
			}
			classes.addAll(Arrays.asList(method.getExceptionTypes()));
			for (Type type : method.getGenericExceptionTypes())
			{
				classes.addAll(getGenericClasses(type));
			}
		}
		
		return classes;
	}
	
	/**
	 * For Map<String, List<Foo>> the result is String and Foo, without Map or List, and a plain
	 * Class yields itself. Type variables, wildcards and generic arrays throw RuntimeException,
	 * which ends main.
	 */
	private List<Class<?>> getGenericClasses(Type genericType)
	{
		List<Class<?>> result = new ArrayList<Class<?>>();
		if (genericType instanceof Class<?>)
			result.add((Class<?>)genericType);
		else if (genericType instanceof ParameterizedType)
		{			
			for (Type actualType : ((ParameterizedType)genericType).getActualTypeArguments())
			{
				result.addAll(getGenericClasses(actualType));
			}
		}
		else
			throw new RuntimeException("Unsupported generic type: " + genericType);

		return result;
	}
	
	public boolean isSerializable(Class<?> targetClass)
	{
		if (targetClass.isPrimitive() || targetClass.isEnum())
			return true;
		
		if (targetClass.isArray())
		{
			return isSerializable(targetClass.getComponentType());
		}
		
		Class<?> clz = targetClass;
		while (clz != null)
		{
			// Only interfaces declared directly on the class or on a superclass are checked, and
			// only Serializable itself counts. For an interface type getSuperclass is null, so
			// only its direct superinterfaces are looked at.
			for (Class<?> interfaceClass : clz.getInterfaces())
			{
				if (interfaceClass.equals(Serializable.class))
					return true;
			}
			clz = clz.getSuperclass();
		}
		
		return false;
	}
	
	private boolean isSelfDefinedClass(Class<?> targetClass)
	{
		if (targetClass == null)
			return false;
		return targetClass.getName().startsWith("com.ca.") || targetClass.getName().startsWith("com.mimenex.");
	}
	
	public Set<Class<?>> getAssociateClasses(Class<?> targetClass)
	{
		Set<Class<?>> result = new HashSet<Class<?>>();
		
		// The || short-circuits, so only own classes enter walking. A class already on the current
		// path returns an empty set, which ends cycles such as A with a B field and B with an A
		// field.
		if (!isSelfDefinedClass(targetClass) || !walking.add(targetClass))
			return result;
			
		Class<?> superClass = targetClass.getSuperclass();
		if (isSelfDefinedClass(superClass))
		{
			result.add(superClass);
			result.addAll(getAssociateClasses(superClass));
		}

		if (targetClass.isEnum())
		{
			walking.remove(targetClass);
			return result;
		}
		
		Field[] allFields = targetClass.getDeclaredFields();
		for (Field field : allFields)
		{
			// Static fields are not serialized, and a field of the class's own type would only
			// lead back to the class already being walked.
			if (Modifier.isStatic(field.getModifiers()) || field.getType().equals(targetClass))
				continue;
			
			// Non-own field types such as String are added too, so they reach isSerializable. An
			// array type's name starts with '[', so its element class is not walked here.
			result.add(field.getType());
			if (!field.getType().equals(targetClass))
			{
				result.addAll(getAssociateClasses(field.getType()));
			}
			
			// A parameterized field type has its type arguments walked too.
			if (field.getGenericType() instanceof ParameterizedType)
			{
				ParameterizedType pt = (ParameterizedType)field.getGenericType();
				for (Type actualType : pt.getActualTypeArguments())
				{
					for (Class<?> clazz : getGenericClasses(actualType))
					{
						result.add(clazz);
						if (!clazz.equals(targetClass))
							result.addAll(getAssociateClasses(clazz));
					}
				}
			}
		}
		
		// Removing the class keeps walking limited to the current path, so a class reached along
		// two paths is walked once per path.
		walking.remove(targetClass);
		return result;
	}
}
