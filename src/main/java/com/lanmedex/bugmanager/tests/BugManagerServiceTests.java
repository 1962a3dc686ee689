package com.lanmedex.bugmanager.tests;

import com.lanmedex.bugmanager.service.BugManagerService;

import junit.framework.TestCase;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BugManagerServiceTests extends TestCase {

	private BugManagerService bugManagerService;

	private ClassPathXmlApplicationContext context;

	@Override
	public void setUp() throws Exception {
		// Each test builds a new Spring context from springConfig.xml on the classpath, which must
		// declare a bean named "bugManagerService", and closes it in tearDown.
		context = new ClassPathXmlApplicationContext("classpath:springConfig.xml");
		bugManagerService = (BugManagerService) context.getBean("bugManagerService");
	}

	@Override
	public void tearDown() throws Exception {
		context.close();
	}

	public void testReadFromDeviceAndWriteToLocalFiles() throws Exception {
		bugManagerService.readFromDeviceAndWriteToLocalFiles().get();
	}
}
